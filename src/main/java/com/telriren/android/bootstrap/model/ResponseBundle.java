package com.telriren.android.bootstrap.model;

import com.telriren.android.bootstrap.annotation.FieldIndex;
import com.telriren.android.bootstrap.storage.source.ValueSource;
import com.telriren.android.shell.common.BlackBoxBase;
import com.telriren.android.shell.common.HelperJNI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResponseBundle implements Serializable {
    @FieldIndex(value = 0)
    Result result0;
    @FieldIndex(value = 1)
    Result result1;
    @FieldIndex(value = 3)
    Result result3;
    @FieldIndex(value = 4)
    Result result4;
    @FieldIndex(value = 5)
    Result result5;
    @FieldIndex(value = 6)
    Result result6;
    @FieldIndex(value = 7)
    Result result7;
    @FieldIndex(value = 8)
    Result result8;
    @FieldIndex(value = 10)
    Result result10;
    @FieldIndex(value = 11)
    Result result11;
    @FieldIndex(value = 12)
    Result result12;
    @FieldIndex(value = 13)
    Result result13;
    @FieldIndex(value = 14)
    Result result14;
    @FieldIndex(value = 20)
    Result result20;
    @FieldIndex(value = 21)
    Result result21;
    @FieldIndex(value = 22)
    Result result22;
    @FieldIndex(value = 23)
    Result result23;
    @FieldIndex(value = 24)
    Result result24;
    @FieldIndex(value = 25)
    Result result25;
    @FieldIndex(value = 27)
    Result result27;
    @FieldIndex(value = 28)
    Result result28;
    @FieldIndex(value = 29)
    Result result29;
    @FieldIndex(value = 30)
    Result result30;
    @FieldIndex(value = 31)
    Result result31;
    @FieldIndex(value = 32)
    Result result32;
    @FieldIndex(value = 33)
    Result result33;
    @FieldIndex(value = 34)
    Result result34;
    @FieldIndex(value = 35)
    Result result35;
    @FieldIndex(value = 36)
    Result result36;
    @FieldIndex(value = 37)
    Result result37;
    @FieldIndex(value = 38)
    Result result38;
    @FieldIndex(value = 39)
    Result result39;
    @FieldIndex(value = 40)
    Result result40;
    @FieldIndex(value = 41)
    Result result41;
    @FieldIndex(value = 42)
    Result result42;
    @FieldIndex(value = 43)
    Result result43;
    @FieldIndex(value = 44)
    Result result44;
    @FieldIndex(value = 46)
    Result result46;
    @FieldIndex(value = 47)
    Result result47;
    @FieldIndex(value = 48)
    Result result48;
    @FieldIndex(value = 49)
    Result result49;
    @FieldIndex(value = 50)
    Result result50;
    @FieldIndex(value = 51)
    Result result51;
    @FieldIndex(value = 53)
    Result result53;
    @FieldIndex(value = 54)
    Result result54;
    @FieldIndex(value = 55)
    Result result55;
    @FieldIndex(value = 57)
    Result result57;
    @FieldIndex(value = 60)
    Result result60;
    @FieldIndex(value = 61)
    Result result61;
    @FieldIndex(value = 62)
    Result result62;
    @FieldIndex(value = 63)
    Result result63;
    @FieldIndex(value = 64)
    Result result64;
    @FieldIndex(value = 65)
    Result result65;
    @FieldIndex(value = 66)
    Result result66;
    @FieldIndex(value = 68)
    Result result68;
    @FieldIndex(value = 69)
    Result result69;
    @FieldIndex(value = 71)
    Result result71;
    @FieldIndex(value = 72)
    Result result72;
    @FieldIndex(value = 73)
    Result result73;
    @FieldIndex(value = 74)
    Result result74;
    @FieldIndex(value = 75)
    Result result75;
    @FieldIndex(value = 76)
    Result result76;
    @FieldIndex(value = 77)
    Result result77;
    @FieldIndex(value = 78)
    Result result78;
    @FieldIndex(value = 79)
    Result result79;
    @FieldIndex(value = 80)
    Result result80;
    @FieldIndex(value = 82)
    Result result82;
    @FieldIndex(value = 83)
    Result result83;
    @FieldIndex(value = 84)
    Result result84;
    @FieldIndex(value = 85)
    Result result85;
    @FieldIndex(value = 86)
    Result result86;
    @FieldIndex(value = 87)
    Result result87;
    @FieldIndex(value = 88)
    Result result88;
    @FieldIndex(value = 91)
    Result result91;
    @FieldIndex(value = 93)
    Result result93;
    @FieldIndex(value = 96)
    Result result96;
    @FieldIndex(value = 97)
    Result result97;
    @FieldIndex(value = 101)
    Result result101;
    @FieldIndex(value = 102)
    Result result102;
    @FieldIndex(value = 103)
    Result result103;
    @FieldIndex(value = 104)
    Result result104;
    @FieldIndex(value = 106)
    Result result106;
    @FieldIndex(value = 107)
    Result result107;
    @FieldIndex(value = 108)
    Result result108;
    @FieldIndex(value = 110)
    Result result110;
    @FieldIndex(value = 112)
    Result result112;
    @FieldIndex(value = 113)
    Result result113;
    @FieldIndex(value = 114)
    Result result114;
    @FieldIndex(value = 118)
    Result result118;
    @FieldIndex(value = 120)
    Result result120;
    @FieldIndex(value = 121)
    Result result121;
    @FieldIndex(value = 123)
    Result result123;
    @FieldIndex(value = 126)
    Result result126;
    @FieldIndex(value = 127)
    Result result127;
    @FieldIndex(value = 128)
    Result result128;
    @FieldIndex(value = 132)
    Result result132;
    @FieldIndex(value = 134)
    Result result134;
    @FieldIndex(value = 135)
    Result result135;
    @FieldIndex(value = 138)
    Result result138;
    @FieldIndex(value = 145)
    Result result145;
    @FieldIndex(value = 146)
    Result result146;
    @FieldIndex(value = 147)
    Result result147;
    @FieldIndex(value = 148)
    Result result148;
    @FieldIndex(value = 149)
    Result pageTwo;
    @FieldIndex(value = 152)
    Result result152;
    @FieldIndex(value = 200)
    Result result200;
    @FieldIndex(value = 204)
    Result result204;
    @FieldIndex(value = 205)
    Result result205;
    @FieldIndex(value = 207)
    Result result207;
    @FieldIndex(value = 212)
    Result result212;
    @FieldIndex(value = 213)
    Result result213;
    @FieldIndex(value = 214)
    Result pageOne;
    @FieldIndex(value = 220)
    Result result220;
    @FieldIndex(value = 221)
    Result result221;
    @FieldIndex(value = 222)
    Result result222;
    @FieldIndex(value = 227)
    Result result227;
    @FieldIndex(value = 228)
    Result result228;
    @FieldIndex(value = 229)
    Result result229;
    @FieldIndex(value = 233)
    Result result233;
    @FieldIndex(value = 237)
    Result result237;
    @FieldIndex(value = 239)
    Result result239;
    @FieldIndex(value = 245)
    Result result245;
    @FieldIndex(value = 246)
    Result result246;
    @FieldIndex(value = 247)
    Result result247;
    @FieldIndex(value = 248)
    Result result248;

    public ResponseBundle() {
        // Reads every field once through its getter; the results are discarded.
        getResult0();
        getResult1();
        getResult3();
        getResult4();
        getResult5();
        getResult6();
        getResult7();
        getResult8();
        getResult10();
        getResult11();
        getResult12();
        getResult13();
        getResult14();
        getResult20();
        getResult21();
        getResult22();
        getResult23();
        getResult24();
        getResult25();
        getResult27();
        getResult28();
        getResult29();
        getResult30();
        getResult31();
        getResult32();
        getResult33();
        getResult34();
        getResult35();
        getResult36();
        getResult37();
        getResult38();
        getResult39();
        getResult40();
        getResult41();
        getResult42();
        getResult43();
        getResult44();
        getResult46();
        getResult47();
        getResult48();
        getResult49();
        getResult50();
        getResult51();
        getResult53();
        getResult54();
        getResult55();
        getResult57();
        getResult60();
        getResult61();
        getResult62();
        getResult63();
        getResult64();
        getResult65();
        getResult66();
        getResult68();
        getResult69();
        getResult71();
        getResult72();
        getResult73();
        getResult74();
        getResult75();
        getResult76();
        getResult77();
        getResult78();
        getResult79();
        getResult80();
        getResult82();
        getResult83();
        getResult84();
        getResult85();
        getResult86();
        getResult87();
        getResult88();
        getResult91();
        getResult93();
        getResult96();
        getResult97();
        getResult101();
        getResult102();
        getResult103();
        getResult104();
        getResult106();
        getResult107();
        getResult108();
        getResult110();
        getResult112();
        getResult113();
        getResult114();
        getResult118();
        getResult120();
        getResult121();
        getResult123();
        getResult126();
        getResult127();
        getResult128();
        getResult132();
        getResult134();
        getResult135();
        getResult138();
        getResult145();
        getResult146();
        getResult147();
        getResult148();
        getPageTwo();
        getResult152();
        getResult200();
        getResult204();
        getResult205();
        getResult207();
        getResult212();
        getResult213();
        getPageOne();
        getResult220();
        getResult221();
        getResult222();
        getResult227();
        getResult228();
        getResult229();
        getResult233();
        getResult237();
        getResult239();
        getResult245();
        getResult246();
        getResult247();
        getResult248();
    }

    private Result getPageOne() {
        return this.pageOne;
    }

    private Result getPageTwo() {
        return this.pageTwo;
    }

    private Result getResult128() {
        return this.result128;
    }

    private Result getResult247() {
        return this.result247;
    }

    private Result getResult205() {
        return this.result205;
    }

    private Result getResult147() {
        return this.result147;
    }

    private Result getResult49() {
        return this.result49;
    }

    private Result getResult97() {
        return this.result97;
    }

    private Result getResult121() {
        return this.result121;
    }

    private Result getResult4() {
        return this.result4;
    }

    private Result getResult233() {
        return this.result233;
    }

    private Result getResult222() {
        return this.result222;
    }

    private Result getResult71() {
        return this.result71;
    }

    private Result getResult213() {
        return this.result213;
    }

    private Result getResult118() {
        return this.result118;
    }

    private Result getResult35() {
        return this.result35;
    }

    private Result getResult63() {
        return this.result63;
    }

    private Result getResult88() {
        return this.result88;
    }

    private Result getResult76() {
        return this.result76;
    }

    private Result getResult10() {
        return this.result10;
    }

    private Result getResult61() {
        return this.result61;
    }

    private Result getResult113() {
        return this.result113;
    }

    private Result getResult11() {
        return this.result11;
    }

    private Result getResult20() {
        return this.result20;
    }

    private Result getResult78() {
        return this.result78;
    }

    private Result getResult55() {
        return this.result55;
    }

    private Result getResult5() {
        return this.result5;
    }

    private Result getResult50() {
        return this.result50;
    }

    private Result getResult134() {
        return this.result134;
    }

    private Result getResult110() {
        return this.result110;
    }

    private Result getResult39() {
        return this.result39;
    }

    private Result getResult27() {
        return this.result27;
    }

    private Result getResult40() {
        return this.result40;
    }

    private Result getResult31() {
        return this.result31;
    }

    private Result getResult7() {
        return this.result7;
    }

    private Result getResult23() {
        return this.result23;
    }

    private Result getResult51() {
        return this.result51;
    }

    private Result getResult102() {
        return this.result102;
    }

    private Result getResult48() {
        return this.result48;
    }

    private Result getResult38() {
        return this.result38;
    }

    private Result getResult85() {
        return this.result85;
    }

    private Result getResult120() {
        return this.result120;
    }

    private Result getResult221() {
        return this.result221;
    }

    private Result getResult220() {
        return this.result220;
    }

    private Result getResult126() {
        return this.result126;
    }

    private Result getResult46() {
        return this.result46;
    }

    private Result getResult108() {
        return this.result108;
    }

    private Result getResult34() {
        return this.result34;
    }

    private Result getResult132() {
        return this.result132;
    }

    private Result getResult68() {
        return this.result68;
    }

    private Result getResult79() {
        return this.result79;
    }

    private Result getResult21() {
        return this.result21;
    }

    private Result getResult41() {
        return this.result41;
    }

    private Result getResult25() {
        return this.result25;
    }

    private Result getResult112() {
        return this.result112;
    }

    private Result getResult64() {
        return this.result64;
    }

    private Result getResult44() {
        return this.result44;
    }

    private Result getResult72() {
        return this.result72;
    }

    private Result getResult101() {
        return this.result101;
    }

    private Result getResult93() {
        return this.result93;
    }

    private Result getResult8() {
        return this.result8;
    }

    private Result getResult138() {
        return this.result138;
    }

    private Result getResult86() {
        return this.result86;
    }

    private Result getResult107() {
        return this.result107;
    }

    private Result getResult127() {
        return this.result127;
    }

    private Result getResult54() {
        return this.result54;
    }

    private Result getResult114() {
        return this.result114;
    }

    private Result getResult77() {
        return this.result77;
    }

    private Result getResult106() {
        return this.result106;
    }

    private Result getResult200() {
        return this.result200;
    }

    private Result getResult207() {
        return this.result207;
    }

    private Result getResult84() {
        return this.result84;
    }

    private Result getResult103() {
        return this.result103;
    }

    private Result getResult6() {
        return this.result6;
    }

    private Result getResult1() {
        return this.result1;
    }

    private Result getResult245() {
        return this.result245;
    }

    private Result getResult145() {
        return this.result145;
    }

    private Result getResult24() {
        return this.result24;
    }

    private Result getResult0() {
        return this.result0;
    }

    private Result getResult248() {
        return this.result248;
    }

    private Result getResult80() {
        return this.result80;
    }

    private Result getResult82() {
        return this.result82;
    }

    private Result getResult62() {
        return this.result62;
    }

    private Result getResult135() {
        return this.result135;
    }

    private Result getResult69() {
        return this.result69;
    }

    private Result getResult14() {
        return this.result14;
    }

    private Result getResult28() {
        return this.result28;
    }

    private Result getResult13() {
        return this.result13;
    }

    private Result getResult96() {
        return this.result96;
    }

    private Result getResult3() {
        return this.result3;
    }

    private Result getResult123() {
        return this.result123;
    }

    private Result getResult37() {
        return this.result37;
    }

    private Result getResult57() {
        return this.result57;
    }

    private Result getResult74() {
        return this.result74;
    }

    private Result getResult43() {
        return this.result43;
    }

    private Result getResult12() {
        return this.result12;
    }

    private Result getResult83() {
        return this.result83;
    }

    private Result getResult30() {
        return this.result30;
    }

    private Result getResult47() {
        return this.result47;
    }

    private Result getResult227() {
        return this.result227;
    }

    private Result getResult42() {
        return this.result42;
    }

    private Result getResult29() {
        return this.result29;
    }

    private Result getResult152() {
        return this.result152;
    }

    private Result getResult22() {
        return this.result22;
    }

    private Result getResult65() {
        return this.result65;
    }

    private Result getResult239() {
        return this.result239;
    }

    private Result getResult66() {
        return this.result66;
    }

    private Result getResult146() {
        return this.result146;
    }

    private Result getResult229() {
        return this.result229;
    }

    private Result getResult212() {
        return this.result212;
    }

    private Result getResult91() {
        return this.result91;
    }

    private Result getResult75() {
        return this.result75;
    }

    private Result getResult237() {
        return this.result237;
    }

    private Result getResult36() {
        return this.result36;
    }

    private Result getResult60() {
        return this.result60;
    }

    private Result getResult33() {
        return this.result33;
    }

    private Result getResult148() {
        return this.result148;
    }

    private Result getResult228() {
        return this.result228;
    }

    private Result getResult73() {
        return this.result73;
    }

    private Result getResult104() {
        return this.result104;
    }

    private Result getResult87() {
        return this.result87;
    }

    private Result getResult53() {
        return this.result53;
    }

    private Result getResult32() {
        return this.result32;
    }

    private Result getResult246() {
        return this.result246;
    }

    private Result getResult204() {
        return this.result204;
    }

    private Result toResult(ValueSource value) {
        Result result = new Result();
        try {
            result.value = value.getValue();
            result.success = true;
            if (result.value instanceof Boolean) {
                result.valueType = 1;
            } else if (result.value instanceof Integer) {
                result.valueType = 3;
            } else if (result.value instanceof Long) {
                result.valueType = 4;
            } else {
                result.valueType = 2;
            }
        } catch (Throwable throwable) {
            result.success = false;
            result.message = BlackBoxBase.describe(throwable).toString();
        }
        return result;
    }

    private Result mergeParsed(Result result) {
        Result mergedResult = new Result();
        mergedResult.message = result.message;
        mergedResult.success = result.success;
        mergedResult.valueType = 4;
        try {
            mergedResult.value = Long.parseLong((String) result.value);
        } catch (Throwable e) {
            mergedResult.value = -1L;
        }
        return mergedResult;
    }

    private Result parseInt(Result result) {
        Result mergedResult = new Result();
        mergedResult.message = result.message;
        mergedResult.success = result.success;
        mergedResult.valueType = 3;

        try {
            mergedResult.value = Integer.parseInt((String) result.value);
        } catch (Throwable e) {
            mergedResult.value = -1;
        }

        return mergedResult;
    }

    // Decodes a string stored as character pairs, then XOR-chained with the salt.
    private static String decodeString(String encodedString, int salt) {
        try {
            int totalLength = encodedString.length() / 2;
            char[] chars = encodedString.toCharArray();
            byte[] bytes = new byte[totalLength];

            for(int i = 0; i < totalLength; ++i) {
                byte hiByte = (byte)("".indexOf(chars[i * 2]) << 4);
                byte lowByte = (byte)((byte)"".indexOf(chars[i * 2 + 1]));
                int combined = hiByte | lowByte;
                bytes[i] = (byte)combined;
            }

            int decodeKey = salt ^ '\u000b';
            bytes[0] = (byte)(bytes[0] ^ 17);
            byte prevByte = bytes[0];

            for(int i = 1; i < totalLength; ++i) {
                bytes[i] = (byte)(prevByte ^ bytes[i] ^ decodeKey);
                prevByte = bytes[i];
            }

            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Splits the source value into resultCount entries; on a count mismatch or error all entries stay unsuccessful.
    private Map splitResults(ValueSource valueSource, int resultCount) {
        Map resultMap = new HashMap();

        for (int i = 0; i < resultCount; i++) {
            Result result = new Result();
            result.success = false;
            result.valueType = 2;
            resultMap.put(i, result);
        }

        try {
            String joinedValue = (String) valueSource.getValue();
            String[] parts = joinedValue.split(decodeString("", 122), -2);
            if (parts.length != resultCount) {
                return resultMap;
            } else {
                for (int i = 0; i < resultCount; ++i) {
                    Result targetResult = (Result) resultMap.get(i);
                    targetResult.value = parts[i];
                    targetResult.success = true;
                    resultMap.put(i, targetResult);
                }

                return resultMap;
            }
        } catch (Throwable e) {
            for (int i = 0; i < resultCount; ++i) {
                Result targetResult = (Result) resultMap.get(i);
                targetResult.success = false;
                targetResult.message = BlackBoxBase.describe(e).toString();
                resultMap.put(i, targetResult);
            }

            return resultMap;
        }
    }

    public void loadResult93(ValueSource valueSource) {
        this.result93 = toResult(valueSource);
    }

    public void loadResult248(ValueSource valueSource) {
        this.result248 = toResult(valueSource);
    }

    public int loadResult3(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 3);
        this.result3 = (Result) resultMap.get(0);
        Result parsedResult = (Result) resultMap.get(1);
        this.result83 = parseInt(parsedResult);
        this.result128 = (Result) resultMap.get(2);
        return 0;
    }

    public void loadResult120(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        this.result120 = (Result) resultMap.get(0);
        this.result121 = (Result) resultMap.get(1);
    }

    public void loadResult71(ValueSource valueSource) {
        this.result71 = toResult(valueSource);
    }

    public void loadResult138(ValueSource valueSource) {
        this.result138 = toResult(valueSource);
    }

    public void loadResult228(ValueSource valueSource) {
        this.result228 = toResult(valueSource);
    }

    public void loadResult135(ValueSource valueSource) {
        this.result135 = toResult(valueSource);
    }

    public void loadResult35(ValueSource valueSource) {
        this.result35 = toResult(valueSource);
    }

    public void loadResult107(ValueSource valueSource) {
        this.result107 = toResult(valueSource);
    }

    public void loadResult36(ValueSource valueSource) {
        this.result36 = toResult(valueSource);
    }

    public void loadResult42(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 3);
        Result rawResult1 = (Result) resultMap.get(0);
        this.result42 = mergeParsed(rawResult1);
        Result rawResult2 = (Result) resultMap.get(1);
        this.result43 = mergeParsed(rawResult2);
        Result rawResult3 = (Result) resultMap.get(2);
        this.result44 = mergeParsed(rawResult3);
    }

    public void loadResult212(ValueSource valueSource) {
        this.result212 = toResult(valueSource);
    }

    public void loadResult102(ValueSource valueSource) {
        this.result102 = toResult(valueSource);
    }

    public void loadResult4(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 12);
        Result parsedResult0 = (Result) resultMap.get(0);
        this.result4 = parseInt(parsedResult0);
        this.result5 = (Result) resultMap.get(1);
        this.result6 = (Result) resultMap.get(2);
        this.result7 = (Result) resultMap.get(3);
        this.result8 = (Result) resultMap.get(4);
        this.result10 = (Result) resultMap.get(6);
        this.result11 = (Result) resultMap.get(7);
        this.result12 = (Result) resultMap.get(8);
        this.result13 = (Result) resultMap.get(9);
        this.result14 = (Result) resultMap.get(10);
        this.result110 = (Result) resultMap.get(11);
    }

    public void loadResult96(ValueSource valueSource) {
        this.result96 = toResult(valueSource);
    }

    public void loadResult77(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult = (Result) resultMap.get(0);
        this.result77 = mergeParsed(parsedResult);
        Result parsedResult1 = (Result) resultMap.get(1);
        this.result78 = mergeParsed(parsedResult1);
    }

    public void loadResult54(ValueSource valueSource) {
        this.result54 = toResult(valueSource);
    }

    public void loadResult82(ValueSource valueSource) {
        this.result82 = toResult(valueSource);
    }

    public void loadResult57(ValueSource valueSource) {
        this.result57 = toResult(valueSource);
    }

    public void loadResult28(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 6);
        this.result28 = (Result) resultMap.get(0);
        this.result29 = (Result) resultMap.get(1);
        this.result30 = (Result) resultMap.get(2);
        Result parsedResult = (Result) resultMap.get(3);
        this.result32 = this.parseInt(parsedResult);
        Result parsedResult1 = (Result) resultMap.get(4);
        this.result33 = this.parseInt(parsedResult1);
        this.result31 = (Result) resultMap.get(5);
    }

    public void loadResult49(ValueSource valueSource) {
        this.result49 = toResult(valueSource);
    }

    public void loadResult97(ValueSource valueSource) {
        this.result97 = toResult(valueSource);
    }

    public void loadResult91(ValueSource valueSource) {
        this.result91 = toResult(valueSource);
    }

    public void loadResult75(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult = (Result) resultMap.get(0);
        Result mergedResult75 = this.mergeParsed(parsedResult);
        this.result75 = mergedResult75;
        Result parsedResult1 = (Result) resultMap.get(1);
        Result mergedResult76 = this.mergeParsed(parsedResult1);
        this.result76 = mergedResult76;
    }

    public void loadResult104(ValueSource valueSource) {
        this.result104 = toResult(valueSource);
    }

    public int loadResult87(ValueSource valueSource) {
        Result result = toResult(valueSource);
        this.result87 = result;
        return 0;
    }

    public void loadResult65(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 4);
        Result parsedResult65 = (Result) resultMap.get(0);
        Result mergedResult65 = this.parseInt(parsedResult65);
        this.result65 = mergedResult65;
        this.result64 = (Result) resultMap.get(1);
        Result parsedResult66 = (Result) resultMap.get(2);
        Result mergedResult66 = this.parseInt(parsedResult66);
        this.result66 = mergedResult66;
        Result parsedResult239 = (Result) resultMap.get(3);
        Result mergedResult239 = this.parseInt(parsedResult239);
        this.result239 = mergedResult239;
    }

    public void loadResult114(ValueSource valueSource) {
        this.result114 = toResult(valueSource);
    }

    public void loadResult213(ValueSource valueSource) {
        this.result213 = toResult(valueSource);
    }

    public void loadResult46(ValueSource valueSource) {
        this.result46 = toResult(valueSource);
    }

    public void loadResult48(ValueSource valueSource) {
        this.result48 = toResult(valueSource);
    }

    public void loadResult51(ValueSource valueSource) {
        this.result51 = toResult(valueSource);
        Object[] args = new Object[0];
        HelperJNI.invokeNative(11, args);
    }

    public void loadResult112(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult112 = (Result) resultMap.get(0);
        this.result112 = parsedResult112;
        Result parsedResult113 = (Result) resultMap.get(1);
        this.result113 = parsedResult113;
    }

    public void loadResult86(ValueSource valueSource) {
        this.result86 = toResult(valueSource);
    }

    public void loadResult123(ValueSource valueSource) {
        this.result123 = toResult(valueSource);
    }

    public void loadResult233(ValueSource valueSource) {
        this.result233 = toResult(valueSource);
    }

    public void loadResult34(ValueSource valueSource) {
        this.result34 = toResult(valueSource);
    }

    public void loadResult246(ValueSource valueSource) {
        this.result246 = toResult(valueSource);
    }

    public void loadResult101(ValueSource valueSource) {
        this.result101 = toResult(valueSource);
    }

    public void loadResult207(ValueSource valueSource) {
        this.result207 = toResult(valueSource);
    }

    public void loadResult205(ValueSource valueSource) {
        this.result205 = toResult(valueSource);
    }

    public void loadResult20(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 13);
        this.result20 = (Result) resultMap.get(5);
        this.result21 = (Result) resultMap.get(6);
        this.result22 = (Result) resultMap.get(7);
        this.result23 = (Result) resultMap.get(8);
        this.result24 = (Result) resultMap.get(9);
        this.result25 = (Result) resultMap.get(10);
        this.result27 = (Result) resultMap.get(12);
    }

    public void loadResult147(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult0 = (Result) resultMap.get(0);
        this.result147 = parsedResult0;
        Result parsedResult1 = (Result) resultMap.get(1);
        this.result148 = parsedResult1;
    }

    public void loadResult50(ValueSource valueSource) {
        this.result50 = toResult(valueSource);
    }

    public int loadResult0(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult0 = (Result) resultMap.get(0);
        this.result0 = parsedResult0;
        Result parsedResult1 = (Result) resultMap.get(1);
        this.result1 = parsedResult1;
        return 0;
    }

    public void loadResult145(ValueSource valueSource) {
        this.result145 = toResult(valueSource);
    }

    public void loadPageOne(ValueSource valueSource) {
        this.pageOne = toResult(valueSource);
    }

    public void loadResult108(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult108 = (Result) resultMap.get(0);
        this.result108 = parsedResult108;
        Result parsedResult221 = (Result) resultMap.get(1);
        this.result221 = parsedResult221;
    }

    public void loadResult118(ValueSource valueSource) {
        this.result118 = toResult(valueSource);
    }

    public void loadResult40(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult40 = (Result) resultMap.get(0);
        this.result40 = parsedResult40;
        Result parsedResult41 = (Result) resultMap.get(1);
        this.result41 = parsedResult41;
    }

    public void loadResult55(ValueSource valueSource) {
        this.result55 = toResult(valueSource);
    }

    public void loadResult39(ValueSource valueSource) {
        this.result39 = toResult(valueSource);
    }

    public void loadResult245(ValueSource valueSource) {
        this.result245 = toResult(valueSource);
    }

    public void loadPageTwo(ValueSource valueSource) {
        this.pageTwo = toResult(valueSource);
    }

    public void loadResult72(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 4);
        Result parsedResult = (Result) resultMap.get(0);
        Result mergedResult72 = mergeParsed(parsedResult);
        this.result72 = mergedResult72;
        this.result73 = (Result) resultMap.get(1);
        this.result74 = (Result) resultMap.get(2);
        this.result237 = (Result) resultMap.get(3);
    }

    public void loadResult103(ValueSource valueSource) {
        this.result103 = toResult(valueSource);
    }

    public void loadResult127(ValueSource valueSource) {
        this.result127 = toResult(valueSource);
    }

    public void loadResult85(ValueSource valueSource) {
        this.result85 = toResult(valueSource);
    }

    public void loadResult37(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 2);
        Result parsedResult37 = (Result) resultMap.get(0);
        this.result37 = parsedResult37;
        Result parsedResult38 = (Result) resultMap.get(1);
        this.result38 = parsedResult38;
    }

    public void loadResult220(ValueSource valueSource) {
        this.result220 = toResult(valueSource);
    }

    public void loadResult53(ValueSource valueSource) {
        this.result53 = toResult(valueSource);
    }

    public void loadResult200(ValueSource valueSource) {
        this.result200 = toResult(valueSource);
    }

    public void loadResult84(ValueSource valueSource) {
        this.result84 = toResult(valueSource);
    }

    public void loadResult88(ValueSource valueSource) {
        this.result88 = toResult(valueSource);
    }

    public void loadResult47(ValueSource valueSource) {
        this.result47 = toResult(valueSource);
    }

    public void loadResult134(ValueSource valueSource) {
        this.result134 = toResult(valueSource);
    }

    public void loadResult146(ValueSource valueSource) {
        this.result146 = toResult(valueSource);
    }

    public void loadResult229(ValueSource valueSource) {
        this.result229 = toResult(valueSource);
    }

    public void loadResult132(ValueSource valueSource) {
        this.result132 = toResult(valueSource);
    }

    public void loadResult68(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 8);
        this.result68 = (Result) resultMap.get(1);
        this.result69 = (Result) resultMap.get(2);
        this.result79 = (Result) resultMap.get(4);
        this.result80 = (Result) resultMap.get(5);
        this.result222 = (Result) resultMap.get(6);
        this.result247 = (Result) resultMap.get(7);
    }

    public void loadResult106(ValueSource valueSource) {
        this.result106 = toResult(valueSource);
    }

    public void loadResult61(ValueSource valueSource) {
        Map resultMap = splitResults(valueSource, 3);
        this.result61 = (Result) resultMap.get(0);
        this.result62 = (Result) resultMap.get(1);
        Result parsedResult63 = (Result) resultMap.get(2);
        Result mergedResult63 = this.parseInt(parsedResult63);
        this.result63 = mergedResult63;
    }

    public void loadResult126(ValueSource valueSource) {
        this.result126 = toResult(valueSource);
    }

    public void loadResult227(ValueSource valueSource) {
        this.result227 = toResult(valueSource);
    }

    public void loadResult204(ValueSource valueSource) {
        this.result204 = toResult(valueSource);
    }

    public void loadResult60(ValueSource valueSource) {
        this.result60 = toResult(valueSource);
    }

    public static class Result implements Serializable {
        public int valueType;
        public Object value = null;
        public String message = "";
        public boolean success = false;

        public static Result copy(Result result) {
            Result fullResult = new Result();
            fullResult.message = result.message;
            fullResult.success = result.success;
            fullResult.valueType = result.valueType;
            return fullResult;
        }

        public static Result copyWithValue(Result result) {
            Result fullResult = copy(result);
            fullResult.value = result.value;
            return fullResult;
        }
    }
}
