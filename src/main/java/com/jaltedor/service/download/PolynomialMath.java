package com.jaltedor.service.download;

// Polynomials over GF(2) are stored as ints: bit i is the coefficient of x^i.
public final class PolynomialMath {

    /**
     * @param p - polynomial representation
     * @return degree of given polynomial, -1 for the zero polynomial
     */
    public static int degree(int p) {
        // Counts right shifts until nothing is left, so 0b1011 (x^3 + x + 1) gives 3. The unsigned
        // shift makes a negative int end at 31 instead of looping forever.
        int count = -1;
        int temp = p;
        while (temp != 0) {
            temp = temp >>> 1;
            count++;
        }
        return count;
    }

    /**
     * @param f1 - polynomial 1
     * @param f2 - polynomial 2
     * @return greatest common divisor of the two given polynomials
     */
    public static int gcd(int f1, int f2) {
        int temp;

        // This is Euclid's algorithm, so gcd(f, 0) returns f unchanged.
        while (f2 != 0) {
            temp = f1;
            f1 = f2;
            f2 = polyMod(temp, f2);
        }
        return f1;
    }

    /**
     * @param b1 - polynomial 1
     * @param b2 - polynomial 2
     * @param n  - irreducible polynomial of degree m
     * @return product of b1 and b2 modulo n
     */
    public static int multiplyMod(int b1, int b2, int n) {
        int x = polyMod(b1, n);
        int y = polyMod(b2, n);
        int p = 0;
        int k;

        if (y == 0)
            return 0;

        // k is the leading bit of n. y stays below degree(n), so when a shift reaches k, one XOR
        // with n reduces it again.
        k = 1 << degree(n);

        while (x != 0) {
            if ((byte) (x & 1) == 1) {
                p = p ^ y;  // add
            }
            x = x >>> 1;
            y = y << 1;
            if (y >= k)
                y = y ^ n;
        }
        return p;

    }

    /**
     * @param p
     * @param m
     * @return remainder of p/m
     */
    public static int polyMod(int p, int m) {
        int f;
        int temp;
        // A zero divisor only prints an error and returns 0.
        if (m == 0) {
            System.err.println("Error: to be divided by 0");
        } else {
            temp = p;
            // Each pass clears the leading bit of temp. For example, x^3 mod x^3 + x + 1 is 0b1000
            // ^ 0b1011 = 0b0011.
            while (degree(temp) >= degree(m)) {
                f = degree(temp) - degree(m);
                temp = temp ^ (m << f);
            }
            return temp;
        }
        return 0;
    }


    // checks that gcd(x^(2^i) + x, p) == 1 for i = 1 .. degree(p) / 2
    public static boolean isIrreducible(int p) {
        if (p == 0)
            return false;

        int d, k, r;
        d = degree(p);
        k = d >>> 1;
        r = 2; // the polynomial x
        for (int i = 0; i < k; i++) {
            // After i + 1 squarings, r holds x^(2^(i+1)) mod p, and r ^ 2 adds x to it.
            r = multiplyMod(r, r, p);
            if (gcd(r ^ 2, p) != 1)
                return false;
        }
        return true;
    }


}
