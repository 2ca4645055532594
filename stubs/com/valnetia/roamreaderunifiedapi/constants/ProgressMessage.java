// Stand-in for the ROAM reader SDK's ProgressMessage (progress events a reader reports while a command runs); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    PleaseSeePhone, ReinsertCard, SwipeErrorReswipeMagStripe, SwipeDetected, CardInserted, PleaseInsertCard, PleaseRemoveCard, ICCErrorSwipeCard, ErrorReadingContactlessCard, TapDetected, WaitingforCardSwipe, EnterCardNumberOrSwipeCard, MultipleContactlessCardsDetected, ContactlessInterfaceFailedTryContact, ContactlessTransactionRevertedToContact, WaitingforDevice
}
