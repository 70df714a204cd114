package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/**
 * Curve description shared by the curves of this package: coefficients, order, cofactor and
 * coordinate system, set by each subclass's constructor.
 */
public abstract class EllipticCurve {
    protected ECFieldElement coefficientA;
    protected ECFieldElement coefficientB;
    protected BigInteger order;
    protected BigInteger cofactor;
    protected int coordinateSystem;

    protected abstract EllipticCurve duplicate();

    public abstract ECFieldElement fromBigInteger(BigInteger x);

    protected abstract CurvePoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression);

    public abstract boolean supportsCoordinateSystem(int coord);

    public abstract int getFieldSize();

    public abstract CurvePoint getInfinity();

    /**
     * Curve over the prime field of the given modulus.
     */
    public abstract static class AbstractPrimeCurve extends EllipticCurve {
        protected final BigInteger q;

        protected AbstractPrimeCurve(BigInteger q) {
            this.q = q;
        }
    }

    /**
     * Curve over GF(2^m), reduced by x^m + x^k3 + x^k2 + x^k1 + 1.
     */
    public abstract static class AbstractBinaryCurve extends EllipticCurve {
        protected final int m;
        protected final int k1;
        protected final int k2;
        protected final int k3;

        protected AbstractBinaryCurve(int m, int k1, int k2, int k3) {
            this.m = m;
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
        }
    }
}
