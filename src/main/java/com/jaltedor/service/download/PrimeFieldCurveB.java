/*
 * Defines a prime-field curve on EllipticCurve.AbstractPrimeCurve with a modulus decoded from hex,
 * coefficient a zero, b seven, cofactor 1 and a hex order. Field elements are built as Bouncy
 * Castle SecP256K1FieldElement values. Points come from createPoint as PrimeFieldCurveBPoint, one
 * point with null coordinates serves as infinity, and duplicate returns a fresh curve.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecP256K1FieldElement;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class PrimeFieldCurveB extends EllipticCurve.AbstractPrimeCurve {
    public static final BigInteger MODULUS = new BigInteger(1,Hex.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F"));
    /**
     * A field initializer creates this point before the constructor body runs, and getInfinity
     * returns the same instance on every call.
     */
    protected PrimeFieldCurveBPoint infinityPoint = new PrimeFieldCurveBPoint(this, null, null);

    public PrimeFieldCurveB() {
        super(MODULUS);
        coefficientA = fromBigInteger(ECConstants.ZERO);
        coefficientB = fromBigInteger(BigInteger.valueOf(0x07));
        order = new BigInteger(1,Hex.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"));
        cofactor = BigInteger.valueOf(0x1);
        coordinateSystem = 2;
    }

    @Override
    protected EllipticCurve duplicate() {
        return new PrimeFieldCurveB();
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new SecP256K1FieldElement(x);
    }

    @Override
    protected CurvePoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new PrimeFieldCurveBPoint(this, x, y, withCompression);
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Accepts only the id the constructor stores in coordinateSystem.
        return coord == 2;
    }

    @Override
    public int getFieldSize() {
        // The modulus is 64 hex digits with a leading F, so bitLength gives 256.
        return MODULUS.bitLength();
    }

    @Override
    public CurvePoint getInfinity() {
        return infinityPoint;
    }

}
