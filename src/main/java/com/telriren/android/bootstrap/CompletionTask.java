/*
 * Runnable that records completion on its Bootstrap owner first, then calls the listener's onDone
 * only when a listener was supplied.
 */
package com.telriren.android.bootstrap;

class CompletionTask implements Runnable {
   final Bootstrap.Listener callback;
   final Bootstrap owner;

   CompletionTask(Bootstrap owner, Bootstrap.Listener callback) {
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public void run() {
      this.owner.markComplete();
      if (this.callback != null) {
         this.callback.onDone();
      }

   }
}
