package com.calsavo.anr;

public final class R {
    private R() {}
}
