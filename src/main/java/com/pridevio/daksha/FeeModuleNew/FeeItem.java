/*
 * Plain holder used at two levels. A group carries its name, total, balance, payment flags and
 * list of line FeeItems. A line needs only name, term date and total fee, since those are all
 * FeeAdapter reads from it. Every value, flags included, is a string compared as text, and each
 * getter returns null until its setter runs.
 */
package com.pridevio.daksha.FeeModuleNew;

import java.util.ArrayList;

/** A fee group, or one fee line of a group. */
public class FeeItem {
    private String name, feeDtsId, termDate, totalFee, amount, status, feeDtsIds, amounts,
            balance, payButtonStatus, gatewayEnabled;
    /**
     * Null until setItems is called, and stored by reference. FeeAdapter iterates it for every
     * group shown, so a group needs a list, even an empty one.
     */
    private ArrayList<FeeItem> items;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setFeeDtsId(String feeDtsId) { this.feeDtsId = feeDtsId; }
    public String getTermDate() { return termDate; }
    public void setTermDate(String termDate) { this.termDate = termDate; }
    public String getTotalFee() { return totalFee; }
    public void setTotalFee(String totalFee) { this.totalFee = totalFee; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getFeeDtsIds() { return feeDtsIds; }
    public void setFeeDtsIds(String feeDtsIds) { this.feeDtsIds = feeDtsIds; }
    public String getAmounts() { return amounts; }
    public void setAmounts(String amounts) { this.amounts = amounts; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getPayButtonStatus() { return payButtonStatus; }
    public void setPayButtonStatus(String payButtonStatus) { this.payButtonStatus = payButtonStatus; }
    public String getGatewayEnabled() { return gatewayEnabled; }
    public void setGatewayEnabled(String gatewayEnabled) { this.gatewayEnabled = gatewayEnabled; }
    public ArrayList<FeeItem> getItems() { return items; }
    public void setItems(ArrayList<FeeItem> items) { this.items = items; }
}
