/*
 * One sample holding a time plus the fhr1, afm and toco ints. It can be built empty, from explicit
 * values, or from a decoder FhrData.
 */
package com.solrelin.health.model;

import com.luckcome.lmtpdecorder.data.FhrData;

public class TaixinEntity {
    public long time;
    public int fhr1;
    public int afm;
    public int toco;

    public TaixinEntity() {
    }

    public TaixinEntity(long time, int fhr1, int afm, int toco) {
        this.time = time;
        this.fhr1 = fhr1;
        this.afm = afm;
        this.toco = toco;
    }

    /**
     * Copies three values from fhrData and sets time to System.currentTimeMillis() at
     * construction. A null fhrData throws NullPointerException.
     */
    public TaixinEntity(FhrData fhrData) {
        time = System.currentTimeMillis();
        fhr1 = fhrData.fhr1;
        afm = fhrData.afm;
        toco = fhrData.toco;
    }
}
