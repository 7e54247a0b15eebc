package com.lanrato.riversdk.control;

/**
 * A listener a purchase request carries for what its steps do along the way (for example
 * listener.PurchaseActionListener for the purchases the store still holds).
 */
public interface ActionListener {
}
