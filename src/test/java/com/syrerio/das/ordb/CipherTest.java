/*
 * Checks that the private nested Helper class of RdbDatabase performs DES in CBC mode. Its two
 * private methods are reached by reflection: helper2 builds a key schedule from an 8-byte key and
 * a direction flag, and helper3 runs that schedule over the input with an 8-byte zero vector. The
 * output must match one fixed key, plaintext and ciphertext. For five random keys with inputs of 8
 * to 40 bytes, it must also match javax.crypto DES/CBC/NoPadding and decrypt back to the input.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The in-memory credential cipher is real DES: it agrees with javax.crypto.
 */
public class CipherTest
{
  @Test
  public void helperIsDesCbc() throws Exception
  {
    Class<?> helperClass = Class.forName("com.syrerio.das.ordb.RdbDatabase$Helper");
    Constructor<?> constructor = helperClass.getDeclaredConstructor(RdbDatabase.class);
    constructor.setAccessible(true);
    // Helper is an inner class, so its constructor takes the enclosing RdbDatabase as its
    // parameter.
    Object helper = constructor.newInstance(new RdbDatabase());
    Method schedule = helperClass.getDeclaredMethod("helper2", boolean.class, byte[].class, int.class, int.class);
    Method crypt = helperClass.getDeclaredMethod("helper3", boolean.class, int[].class, byte[].class,
        byte[].class, int.class, int.class, byte[].class, int.class);
    schedule.setAccessible(true);
    crypt.setAccessible(true);

    byte[] fipsKey = hex("133457799BBCDFF1");
    assertArrayEquals(hex("85E813540F0AB405"), run(schedule, crypt, helper, true, fipsKey, hex("0123456789ABCDEF")));

    // The fixed seed 7 makes the keys and data the same on every run.
    Random random = new Random(7);
    for (int i = 0; i < 5; i++) {
      byte[] key = new byte[8];
      // Lengths are whole 8-byte blocks, from 8 to 40 bytes, because NoPadding accepts only
      // multiples of the block size.
      byte[] plain = new byte[8 * (i + 1)];
      random.nextBytes(key);
      random.nextBytes(plain);
      Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
      des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
      byte[] encrypted = run(schedule, crypt, helper, true, key, plain);
      assertArrayEquals(des.doFinal(plain), encrypted);
      assertArrayEquals(plain, run(schedule, crypt, helper, false, key, encrypted));
    }
  }

  private static byte[] run(Method schedule, Method crypt, Object helper, boolean mode, byte[] key, byte[] in)
      throws Exception
  {
    // The schedule is built for the given mode, so decryption builds its own schedule with false.
    Object keys = schedule.invoke(helper, mode, key, 0, 8);
    byte[] out = new byte[in.length];
    // The arguments are the mode, the schedule, an 8-byte zero vector matching the IvParameterSpec
    // above, the input with its offset and length, and the output with its offset.
    crypt.invoke(helper, mode, keys, new byte[8], in, 0, in.length, out, 0);
    return out;
  }

  private static byte[] hex(String s)
  {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }
}
