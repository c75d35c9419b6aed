/*
 * Gathers all device checks into one JSON body string. GetData first obtains the application
 * Context by reflection on ActivityThread's currentActivityThread and its mInitialApplication
 * field. It then runs each checker and joins their fragments under fixed keys in a fixed order,
 * with no outer braces. If reflection fails, m_Context keeps its previous value, which is null on
 * a first call. Only the simulator, multi-APK and device-info parts are skipped as "" for a null
 * context; the other checkers receive it as is.
 */
package com.nd.tqlib;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class Tq {
    public Context m_Context;

    public Context getAppContext() throws ClassNotFoundException, NoSuchMethodException,
            NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object thread = activityThread.getMethod("currentActivityThread")
                .invoke(null);
        // mInitialApplication is not public, so setAccessible is needed before get.
        Field app = activityThread.getDeclaredField("mInitialApplication");
        app.setAccessible(true);
        Context context = (Context) app.get(thread);
        return context;
    }
    public String GetData(String packagelist){
        try {
            // Every reflection exception is swallowed here; the null checks below handle a missing
            // context.
            m_Context = getAppContext();
        }catch (Exception e){}
        CheckSimulator simulator=new CheckSimulator();
        CheckRoot root=new CheckRoot();
        CheckInjectTool inject=new CheckInjectTool();
        CheckModifierTool modifier=new CheckModifierTool();
        CheckMultiApk multiply=new CheckMultiApk();
        CheckSimulateClick click=new CheckSimulateClick();
        CheckCloudMobile cloudMobile=new CheckCloudMobile();
        CheckPackageInfo packageInfo=new CheckPackageInfo();
        DeviceInfo device=new DeviceInfo();

        String  emuData=m_Context!=null?simulator.checkEmulator(m_Context):"";

        String rootData=root.checkRoot(m_Context);

        String injectData=inject.checkInjectTool(m_Context);

        String toolData=modifier.CheckModifier(m_Context,packagelist);

        // Runs before CheckMultiApk so the check sees this call's packagelist. The same list also
        // goes to CheckModifier above.
        multiply.updateVirtualPkgs(packagelist);
        String multiplyData=m_Context!=null?multiply.CheckMultiApk(m_Context):"";

        String clickData=click.CheckSimulateClick(m_Context);

        String cloudMobileData=cloudMobile.checkCloudMobile();

        String packageInfoData=packageInfo.CheckPackageManagerInfo(m_Context);

        String deviceInfo=m_Context!=null?device.GetDeviceInfo(m_Context):"";

        // Unlike the other parts, Root is inserted without braces, so rootData must already be a
        // complete JSON value.
        String str="\"Device\": {"+deviceInfo+"},"
                +"\"Simulator\": {"+emuData+"},"
                +"\"Root\":"+rootData+","
                +"\"Inject\":{"+injectData+"},"
                +"\"ModifierTool\":{"+toolData+"},"
                +"\"Multiply\":{"+multiplyData+"},"
                +"\"SimulateClick\":{"+clickData+"},"
                +"\"cloudMobile\":{"+cloudMobileData+"},"
                +"\"packageInfo\":{"+packageInfoData+"}";

        return  str;

    }
}
