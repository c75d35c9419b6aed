/*
 * Holds three lists whose references are fixed at construction. The getters return those same
 * references, so changes made through a returned list show up in this holder.
 */
package com.telriren.android.bootstrap.model;

import java.util.List;

public class ResultLists {
   private final List firstList;
   private final List secondList;
   private final List thirdList;

   public ResultLists(List firstList, List secondList, List thirdList) {
      this.firstList = firstList;
      this.secondList = secondList;
      this.thirdList = thirdList;
   }

   public List getSecondList() {
      return this.secondList;
   }

   public List getFirstList() {
      return this.firstList;
   }

   public List getThirdList() {
      return this.thirdList;
   }
}
