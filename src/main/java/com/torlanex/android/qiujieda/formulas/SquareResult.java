/*
 * Holds two mutable ints, exposed through getters and setters as a coefficient (a) and a radicand
 * (b).
 */
package com.torlanex.android.qiujieda.formulas;

public class SquareResult {
    int a;
    int b;

    SquareResult(int a, int b) {
        this.a = a;
        this.b = b;
    }

    public int getCoefficient() { return a; }
    public void setCoefficient(int a) { this.a = a; }
    public int getRadicand() { return b; }
    public void setRadicand(int b) { this.b = b; }
}
