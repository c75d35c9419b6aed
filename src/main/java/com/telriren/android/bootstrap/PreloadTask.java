/*
 * Runnable that asks its Bootstrap owner to load configuration. Any exception from that call is
 * caught, and a decoded message is stored in the owner's errorMessage field, so the failure never
 * leaves the running thread.
 */
package com.telriren.android.bootstrap;

class PreloadTask implements Runnable {
   final Bootstrap owner;

   PreloadTask(Bootstrap owner) {
      this.owner = owner;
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

         // The mask comes from the key XORed with a fixed constant. The first byte is undone with
         // its own constant, and each later byte is undone by XORing it with the previously
         // decoded byte and the mask.
         byte mask = (byte)(key ^ 58);
         bytes[0] = (byte)(bytes[0] ^ 121);
         byte previous = bytes[0];

         for(int i = 1; i < length; ++i) {
            bytes[i] = (byte)(previous ^ bytes[i] ^ mask);
            previous = bytes[i];
         }

         return new String(bytes, "");
      } catch (Exception e) {
         // On any failure the trace is printed and an empty string comes back, so callers never
         // get an exception from decoding.
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public void run() {
      try {
         this.owner.loadConfig();
      } catch (Exception e) {
         this.owner.errorMessage = decrypt("", 10);
      }

   }
}
