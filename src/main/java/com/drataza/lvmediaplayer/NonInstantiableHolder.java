/*
 * An empty final class whose protected constructor limits creation to code in this package.
 */
package com.drataza.lvmediaplayer;

final class NonInstantiableHolder {
    protected NonInstantiableHolder() { }
}
