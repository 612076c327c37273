// Stand-in for com.daasuu:EasingInterpolator (not served by the registry): the easing curves the
// app uses.
package com.daasuu.ei;

public enum Ease {
    ELASTIC_IN_OUT
}
