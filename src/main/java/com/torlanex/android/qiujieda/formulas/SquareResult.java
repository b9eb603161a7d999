package com.torlanex.android.qiujieda.formulas;

/**
 * Plain holder of two ints, a and b, readable within this package.
 */
public class SquareResult {
    int a;
    int b;

    SquareResult(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
