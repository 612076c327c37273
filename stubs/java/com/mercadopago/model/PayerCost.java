// Stand-in for the MercadoPago SDK (not served by the registry): one installment plan.
package com.mercadopago.model;

import java.math.BigDecimal;

public class PayerCost {

    private Integer installments;
    private BigDecimal installmentAmount;
    private BigDecimal totalAmount;

    public PayerCost() {
    }

    public PayerCost(Integer installments, BigDecimal installmentAmount, BigDecimal totalAmount) {
        this.installments = installments;
        this.installmentAmount = installmentAmount;
        this.totalAmount = totalAmount;
    }

    public Integer getInstallments() {
        return installments;
    }

    public BigDecimal getInstallmentAmount() {
        return installmentAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
