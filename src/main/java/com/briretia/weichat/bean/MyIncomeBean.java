/*
 * Carries the station agent's income reply as a list of ResultBean rows. Each row pairs counts of
 * completed and refunded orders with their money totals and the site they belong to. The outer
 * bean only wraps the list, and result stays null until a reply or setter fills it.
 */
package com.briretia.weichat.bean;

import java.util.ArrayList;

/**
 * The station agent's income, one ResultBean per month.
 */
public class MyIncomeBean {
    /**
     * Declared as ArrayList, not List, so whatever fills it must supply that concrete type.
     */
    private ArrayList<ResultBean> result;

    public ArrayList<ResultBean> getResult() { return result; }
    public void setResult(ArrayList<ResultBean> result) { this.result = result; }

    public static class ResultBean {
        /**
         * Kept as a long exactly as it arrives; the code gives it no unit or format.
         */
        private long tarikhBil;
        /**
         * commission is a whole-number int while the money fields beside it are doubles, so a
         * fractional value cannot be held here.
         */
        private int commission;
        private double actualIncome;
        /**
         * Counts are ints and their totals doubles: completedOrder pairs with completedAmount, and
         * refundOrder with refundAmount.
         */
        private int completedOrder;
        private double completedAmount;
        private int refundOrder;
        private double refundAmount;
        private String siteId;

        public long getTarikhBil() { return tarikhBil; }
        public void setTarikhBil(long tarikhBil) { this.tarikhBil = tarikhBil; }
        public int getCommission() { return commission; }
        public void setCommission(int commission) { this.commission = commission; }
        public double getActualIncome() { return actualIncome; }
        public void setActualIncome(double actualIncome) { this.actualIncome = actualIncome; }
        public int getCompletedOrder() { return completedOrder; }
        public void setCompletedOrder(int completedOrder) { this.completedOrder = completedOrder; }
        public double getCompletedAmount() { return completedAmount; }
        public void setCompletedAmount(double completedAmount) { this.completedAmount = completedAmount; }
        public int getRefundOrder() { return refundOrder; }
        public void setRefundOrder(int refundOrder) { this.refundOrder = refundOrder; }
        public double getRefundAmount() { return refundAmount; }
        public void setRefundAmount(double refundAmount) { this.refundAmount = refundAmount; }
        public String getSiteId() { return siteId; }
        public void setSiteId(String siteId) { this.siteId = siteId; }
    }
}
