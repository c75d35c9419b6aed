/*
 * Pairs a label with a long timestamp, both set only by the constructor and read by plain getters.
 * toString joins them as timestamp, a decoded separator, then label.
 */
package com.telriren.android.bootstrap.model;

public class TimedValue {
   private String label;
   private long timestamp;

   public TimedValue(String label, long timestamp) {
      this.label = label;
      this.timestamp = timestamp;
   }

   // Decodes an obfuscated string: character pairs form bytes, then a chained XOR is undone.
   private static String decrypt(String input, int key) {
      try {
         int length = input.length() / 2;
         char[] chars = input.toCharArray();
         byte[] bytes = new byte[length];

         for(int i = 0; i < length; ++i) {
            int pos = i * 2;
            int high = "".indexOf(chars[pos]) << 4;
            bytes[i] = (byte)("".indexOf(chars[pos + 1]) | high);
         }

         // The mask is the key XORed with a constant. The first byte has its own constant, and
         // every later byte is recovered from the previous decoded byte XORed with the mask.
         byte mask = (byte)(key ^ 107);
         bytes[0] = (byte)(bytes[0] ^ 48);
         byte previous = bytes[0];

         for(int i = 1; i < length; ++i) {
            bytes[i] = (byte)(previous ^ bytes[i] ^ mask);
            previous = bytes[i];
         }

         return new String(bytes, "");
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public String getLabel() {
      return this.label;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The timestamp is appended in decimal form ahead of the separator and label.
      builder.append(this.timestamp);
      builder.append(decrypt("", 69));
      builder.append(this.label);
      return builder.toString();
   }
}
