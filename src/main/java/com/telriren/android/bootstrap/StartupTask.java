/*
 * Runnable that drives startup for a Bootstrap owner. It marks the owner as running, prepares with
 * the callback, picks a configuration string and passes it to the owner's finish. The full path
 * needs three things: the static ready flag, the owner's enabled flag and a non-null context. On
 * that path, cached state goes to handleCached and ends the run early; otherwise the primary
 * loader is tried before the fallback. If any of the three is missing, only the fallback is used,
 * after a network check.
 */
package com.telriren.android.bootstrap;

import android.content.Context;
import android.text.TextUtils;

import com.telriren.android.bootstrap.resolver.ConfigResolver;
import com.telriren.android.config.resolver.NetworkChecker;
import com.telriren.android.shell.inter.FMCallback;

class StartupTask implements Runnable {
   final FMCallback callback;
   final Context context;
   final Bootstrap owner;

   StartupTask(Bootstrap owner, FMCallback callback, Context context) {
      this.owner = owner;
      this.callback = callback;
      this.context = context;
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

         byte mask = (byte)(key ^ 65);
         bytes[0] = (byte)(bytes[0] ^ 99);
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

   @Override
   public void run() {
      Bootstrap.setRunning(this.owner, true);
      Bootstrap.prepare(this.callback);
      String result;
      if (Bootstrap.ready && this.owner.enabled && this.context != null) {
         if (Bootstrap.cached) {
            this.owner.handleCached(this.context, this.callback);
            return;
         }

         result = ConfigResolver.loadPrimary(this.context);
         // A null or empty primary result is treated as a miss.
         if (TextUtils.isEmpty(result)) {
            result = ConfigResolver.loadFallback(this.context);
         }
      } else {
         if (NetworkChecker.isBlocked(this.context)) {
            // Thrown out of run, so finish is not reached on this path.
            throw new IllegalStateException(decrypt("", 1));
         }

         result = ConfigResolver.loadFallback(this.context);
      }

      this.owner.finish(result);
   }
}
