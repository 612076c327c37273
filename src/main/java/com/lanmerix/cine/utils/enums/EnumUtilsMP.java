/*
 * Gathers many string codes into one enum with codes 1 to 35. They include payment types,
 * statuses, extra card fields, validation modes, security-code modes and locations, and order
 * states. Each static getter recognises only its own group by exact constant name and returns null
 * for anything else. A value from one group passed to another group's getter therefore comes back
 * null, and a null argument to any getter throws NullPointerException from its string switch.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumUtilsMP {
    ticket(1),
    atm(2),
    credit_card(3),
    debit_card(4),
    prepaid_card(5),
    active(6),
    deactive(7),
    temporally_deactive(8),
    supported(9),
    unsupported(10),
    does_not_apply(11),
    cardholder_identification_number(12),
    cardholder_identification_type(13),
    cardholder_name(14),
    issuer_id(15),
    standard(16),
    none(17),
    mandatory(18),
    optional(19),
    back(20),
    front(21),
    opened(22),
    closed(23),
    regular_payment(24),
    money_transfer(25),
    recurring_payment(26),
    account_fund(27),
    payment_addition(28),
    cellphone_recharge(29),
    pos_payment(30),
    individual(31),
    association(32),
    customer(33),
    registred(34),
    guest(35);

    /**
     * Codes run from 1 to 35 in declaration order; none of the getters below reads them.
     */
    private final int valor;

    EnumUtilsMP(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Accepts only the five payment-type names credit_card, debit_card, prepaid_card, ticket and
     * atm. For example, "debit_card" gives debit_card, but "active" gives null.
     */
    public static EnumUtilsMP getPaymentType(String status) {
        EnumUtilsMP paymentType = null;
        switch (status){
            case "credit_card":
                paymentType = EnumUtilsMP.credit_card;
                break;
            case "debit_card":
                paymentType = EnumUtilsMP.debit_card;
                break;
            case "prepaid_card":
                paymentType = EnumUtilsMP.prepaid_card;
                break;
            case "ticket":
                paymentType = EnumUtilsMP.ticket;
                break;
            case "atm":
                paymentType = EnumUtilsMP.atm;
                break;
        }

        return paymentType;
    }

    /**
     * Resolves only active, deactive and temporally_deactive, spelled exactly as the constants.
     */
    public static EnumUtilsMP getStatusPayment(String status) {
        EnumUtilsMP statusPayment = null;
        switch (status){
            case "active":
                statusPayment = EnumUtilsMP.active;
                break;
            case "deactive":
                statusPayment = EnumUtilsMP.deactive;
                break;
            case "temporally_deactive":
                statusPayment = EnumUtilsMP.temporally_deactive;
                break;
        }

        return statusPayment;
    }

    /**
     * Recognises the four card-field names, the three cardholder entries and issuer_id; any other
     * string returns null.
     */
    public static EnumUtilsMP getInfoAdditionalCard(String info) {
        EnumUtilsMP infoAdditionalCard = null;
        switch (info){
            case "cardholder_identification_number":
                infoAdditionalCard = EnumUtilsMP.cardholder_identification_number;
                break;
            case "cardholder_identification_type":
                infoAdditionalCard = EnumUtilsMP.cardholder_identification_type;
                break;
            case "cardholder_name":
                infoAdditionalCard = EnumUtilsMP.cardholder_name;
                break;
            case "issuer_id":
                infoAdditionalCard = EnumUtilsMP.issuer_id;
                break;
        }

        return infoAdditionalCard;
    }

    /**
     * The string "none" returns the constant none, not null. A null result here therefore always
     * means the value was not recognised.
     */
    public static EnumUtilsMP getValidation(String s) {
        EnumUtilsMP validation = null;
        switch (s){
            case "standard":
                validation = EnumUtilsMP.standard;
                break;
            case "none":
                validation = EnumUtilsMP.none;
                break;
        }

        return validation;
    }

    /**
     * Returns mandatory or optional for those exact strings; any other mode string gives null.
     */
    public static EnumUtilsMP getModeSecurityCode(String s) {
        EnumUtilsMP modeSecurityCode = null;
        switch (s){
            case "mandatory":
                modeSecurityCode = EnumUtilsMP.mandatory;
                break;
            case "optional":
                modeSecurityCode = EnumUtilsMP.optional;
                break;
        }

        return modeSecurityCode;
    }

    /**
     * Places the security code on the back or the front of the card; any other value gives null.
     */
    public static EnumUtilsMP getCardLocationSecurityCode(String s) {
        EnumUtilsMP cardLocationSecurityCode = null;
        switch (s){
            case "back":
                cardLocationSecurityCode = EnumUtilsMP.back;
                break;
            case "front":
                cardLocationSecurityCode = EnumUtilsMP.front;
                break;
        }

        return cardLocationSecurityCode;
    }

    /**
     * Returns opened or closed for those exact strings; anything else gives null.
     */
    public static EnumUtilsMP getStatusOrder(String s) {
        EnumUtilsMP statusOrder = null;
        switch (s){
            case "opened":
                statusOrder = EnumUtilsMP.opened;
                break;
            case "closed":
                statusOrder = EnumUtilsMP.closed;
                break;
        }

        return statusOrder;
    }
}
