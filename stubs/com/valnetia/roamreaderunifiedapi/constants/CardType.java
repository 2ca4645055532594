// Stand-in for the ROAM reader SDK's CardType (how the card was read); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum CardType {
    ContactEMV, ContactlessEMV, MagneticStripe
}
