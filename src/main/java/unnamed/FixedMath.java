/*
 * Fixed-point sine, cosine, exponential and arctangent helpers, plus float square roots. sin, cos
 * and the exp functions read static tables that loadSineTable and loadExpTable fill from
 * resources, so those loaders must run first. The interpolating variants split the argument into a
 * table index and a fraction and blend neighbouring entries linearly.
 */
package unnamed;

public final class FixedMath {
   static short[] sineTable;
   static int[] expTable;

   private FixedMath() {
   }

   /**
    * A full turn is 65536 units over 256 entries, and the index wraps: angle 0x180 gives index 1
    * and fraction 128, halfway between entries 1 and 2.
    */
   static int sin(int angle) {
      return sineTable[angle >> 8 & 255] + ((sineTable[1 + (angle >> 8) & 255] - sineTable[angle >> 8 & 255]) * (angle - (angle & -256)) >> 8);
   }

   static int cos(int angle) {
      // 16384 is a quarter of the 65536-unit turn.
      return sin(angle + 16384);
   }

   static int sinStep(int step) {
      return sineTable[step & 255];
   }

   static int cosStep(int step) {
      // 64 is a quarter of the 256-step turn; no interpolation is done.
      return sineTable[step + 64 & 255];
   }

   static int expFine(int value) {
      // Arguments are expected at or below zero, and the index does not wrap: -6144 gives index 1
      // and fraction 2048, midway between entries 1 and 2.
      value = -value;
      return expTable[value >> 12] + ((expTable[1 + (value >> 12)] - expTable[value >> 12]) * (value - (value & -4096)) >> 12);
   }

   static int expCoarse(int value) {
      value = -value;
      return expTable[value >> 8] + ((expTable[1 + (value >> 8)] - expTable[value >> 8]) * (value - (value & -256)) >> 8);
   }

   static void loadSineTable(BaseCanvas reader) {
      int handle = reader.openResource(434);
      // The high 16 bits give the resource length in bytes, and each entry is built from two
      // bytes, low byte first.
      short size = (short)(reader.resourceTable[435] >> 16);
      sineTable = new short[size >> 1];

      for(int i = 0; i < size >> 1; ++i) {
         sineTable[i] = (short)(reader.readByte(handle) | reader.readByte(handle) << 8);
      }

      reader.closeResource(434);
   }

   static void loadExpTable(BaseCanvas reader) {
      int handle = reader.openResource(425);
      short size = (short)(reader.resourceTable[426] >> 16);
      expTable = new int[size >> 2];

      for(int i = 0; i < size >> 2; ++i) {
         expTable[i] = reader.readByte(handle) | reader.readByte(handle) << 8 | reader.readByte(handle) << 16 | reader.readByte(handle) << 24;
      }

      reader.closeResource(425);
   }

   static int atan2(int y, int x) {
      int quarter = 2097152;
      int threeQuarters = 3 * quarter;
      int absY = y;
      // When x >> 16 is zero (x from 0 to 65535), x is treated as zero and the result is ±4194304
      // or 0.
      if (x >> 16 == 0) {
         if (y >> 16 != 0) {
            return y < 0 ? -4194304 : 4194304;
         } else {
            return 0;
         }
      } else {
         if (y < 0) {
            absY = -y;
         }

         int angle;
         if (x >= 0) {
            angle = 0;
            if (x + absY >> 16 != 0) {
               // Linear in (x-|y|)/(x+|y|): x equal to |y| gives 2097152, and y zero gives 2097152
               // - 256*8192 = 0.
               angle = quarter - ((x - absY) / (x + absY >> 16) >> 8) * 8192;
            }
         } else {
            angle = 0;
            if (absY - x >> 16 != 0) {
               // For negative x, x equal to -|y| gives 6291456, and y zero gives 8388608.
               angle = threeQuarters - ((x + absY) / (absY - x >> 16) >> 8) * 8192;
            }
         }

         return y < 0 ? -angle : angle;
      }
   }

   // Bit-level initial guess refined by one Newton step.
   static float invSqrt(float value) {
      int bits = 1597463007 - (Float.floatToIntBits(value) >> 1);
      float estimate = Float.intBitsToFloat(bits);
      return estimate * (1.5F - value * 0.5F * estimate * estimate);
   }

   static float sqrt(float value) {
      int bits = 1597463007 - (Float.floatToIntBits(value) >> 1);
      float estimate = Float.intBitsToFloat(bits);
      // Multiplying the inverse-root estimate by value yields the square root.
      return estimate * (1.5F - value * 0.5F * estimate * estimate) * value;
   }
}
