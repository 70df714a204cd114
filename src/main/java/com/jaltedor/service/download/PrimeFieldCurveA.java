/*
 * Defines a prime-field curve on EllipticCurve.AbstractPrimeCurve whose modulus is Bouncy Castle's
 * SecP160K1Curve.q. Coefficient a is zero, b is seven, the cofactor is 1, and the order is decoded
 * from hex. The overrides supply field elements, points and a shared infinity point with null
 * coordinates, and duplicate returns a fresh instance.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecP160K1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP160R2FieldElement;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class PrimeFieldCurveA extends EllipticCurve.AbstractPrimeCurve {
    public static final BigInteger MODULUS = SecP160K1Curve.q;
    protected PrimeFieldCurveAPoint infinityPoint = new PrimeFieldCurveAPoint(this, null, null);

    public PrimeFieldCurveA() {
        super(MODULUS);
        coefficientA = fromBigInteger(ECConstants.ZERO);
        coefficientB = fromBigInteger(BigInteger.valueOf(7));
        order = new BigInteger(1,Hex.decode("0100000000000000000001B8FA16DFAB9ACA16B6B3"));
        cofactor = BigInteger.valueOf(0x1);
        coordinateSystem = 2;
    }

    @Override
    protected EllipticCurve duplicate() {
        return new PrimeFieldCurveA();
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new SecP160R2FieldElement(x);
    }

    @Override
    protected CurvePoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new PrimeFieldCurveAPoint(this, x, y, withCompression);
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Accepts only the id the constructor stores in coordinateSystem.
        return coord == 2;
    }

    @Override
    public int getFieldSize() {
        // Derived from the modulus, so it always follows MODULUS rather than a fixed constant.
        return MODULUS.bitLength();
    }

    @Override
    public CurvePoint getInfinity() {
        return infinityPoint;
    }

}
