// Stand-in for the MercadoPago SDK (not served by the registry): how a card or document number is
// shown while it is typed.
package com.mercadopago.android.px.internal.util;

import com.mercadopago.android.px.model.IdentificationType;

public final class MPCardMaskUtil {

    private static final char PLACEHOLDER = '\u2022';

    private MPCardMaskUtil() {
    }

    /**
     * The digits typed so far, the rest of the length filled with dots, in groups: 4-6-5 for 15
     * digits, 4-6-4 for 14, groups of four otherwise. E.g. (16, "4509") gives
     * "4509 •••• •••• ••••".
     */
    public static String buildNumberWithMask(int cardLength, String number) {
        StringBuilder digits = new StringBuilder();
        if (number != null) {
            for (int i = 0; i < number.length() && digits.length() < cardLength; i++) {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        while (digits.length() < cardLength) {
            digits.append(PLACEHOLDER);
        }
        int[] groups;
        if (cardLength == 15) {
            groups = new int[]{4, 6, 5};
        } else if (cardLength == 14) {
            groups = new int[]{4, 6, 4};
        } else {
            groups = new int[(cardLength + 3) / 4];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = Math.min(4, cardLength - i * 4);
            }
        }
        StringBuilder masked = new StringBuilder();
        int start = 0;
        for (int group : groups) {
            if (masked.length() > 0) {
                masked.append(' ');
            }
            masked.append(digits, start, start + group);
            start += group;
        }
        return masked.toString();
    }

    /**
     * Numeric documents in groups of three separated by dots (12.345.678), a CPF as
     * 123.456.789-09 and a CNPJ as 12.345.678/0001-95 as far as typed; other kinds as typed.
     */
    public static String buildIdentificationNumberWithMask(CharSequence number, IdentificationType identificationType) {
        if (number == null) {
            return "";
        }
        String value = number.toString();
        if (identificationType == null || !"number".equals(identificationType.getType()) || value.isEmpty()) {
            return value;
        }
        if ("CPF".equals(identificationType.getId())) {
            return pattern(value, "###.###.###-##");
        }
        if ("CNPJ".equals(identificationType.getId())) {
            return pattern(value, "##.###.###/####-##");
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (i > 0 && (value.length() - i) % 3 == 0) {
                grouped.append('.');
            }
            grouped.append(value.charAt(i));
        }
        return grouped.toString();
    }

    private static String pattern(String value, String pattern) {
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length() && next < value.length(); i++) {
            if (pattern.charAt(i) == '#') {
                result.append(value.charAt(next++));
            } else {
                result.append(pattern.charAt(i));
            }
        }
        result.append(value.substring(next));
        return result.toString();
    }
}
