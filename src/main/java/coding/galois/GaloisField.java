/*
 * Builds the exponent and logarithm tables of a binary extension field once per instance, then
 * answers multiply and inverse by table lookups instead of polynomial arithmetic. The constructor
 * fills expTable by repeated doubling reduced by the primitive value and inverts it into logTable.
 * Only after that does it wrap the coefficient arrays {0} and {1} in PluginExtractTask objects
 * that hold this field. The static fields are shared instances, and the two aliases refer to the
 * same objects as FIELD_256 and FIELD_64.
 */
package coding.galois;

import plugin.PluginExtractTask;

public final class GaloisField {
    public static final GaloisField FIELD_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(19, 16, 1);
    public static final GaloisField FIELD_256_B0 = new GaloisField(285, 256, 0);
    public static final GaloisField FIELD_256 = new GaloisField(301, 256, 1);
    public static final GaloisField FIELD_256_ALT = FIELD_256;
    public static final GaloisField FIELD_64_ALT = FIELD_64;
    public final int[] expTable;
    public final int generatorBase;
    public final int[] logTable;
    public final int primitive;
    public final PluginExtractTask onePolynomial;
    public final int size;
    public final PluginExtractTask zeroPolynomial;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int value = 1;
        int index = 0;
        while (index < size) {
            this.expTable[index] = value;
            int next = value * 2;
            if (next >= size) {
                // Once doubling reaches size, the value is XORed with primitive and masked to the
                // field width; e.g. in FIELD_16, 8 doubles to 16, and (16 ^ 19) & 15 = 3.
                next = (next ^ primitive) & (size - 1);
            }
            index++;
            value = next;
        }
        // Only exponents 0 to size-2 are recorded, and logTable[0] keeps its default 0, so callers
        // must screen out zero, as multiply and inverse do.
        for (int exponent = 0; exponent < size - 1; exponent++) {
            this.logTable[this.expTable[exponent]] = exponent;
        }
        // These are built after both tables are filled, because this field is passed in while it
        // is still under construction.
        this.zeroPolynomial = new PluginExtractTask(this, new int[]{0});
        this.onePolynomial = new PluginExtractTask(this, new int[]{1});
    }

    public final int inverse(int value) {
        if (value == 0) {
            throw new ArithmeticException();
        }
        // A value with log L maps to exponent size-1-L, so the two logs sum to size-1; e.g. in
        // FIELD_16 a value with log 3 gives expTable[12].
        return this.expTable[(this.size - this.logTable[value]) - 1];
    }

    public final int multiply(int left, int right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        int[] logTable = this.logTable;
        // Adds the logs modulo size-1; e.g. in FIELD_16, logs 10 and 9 give 19 mod 15 = 4.
        return this.expTable[(logTable[left] + logTable[right]) % (this.size - 1)];
    }

    public final String toString() {
        // FIELD_256 prints as GF(0x12d,256).
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
