package com.calsavo.statistics;

public final class R {
    private R() {
    }
}
