/*
 * Static one-call helpers that fold several statements into one. They cover string and
 * StringBuilder assembly, registering algorithm names on a Bouncy Castle ConfigurableProvider,
 * building ASN.1 values, and a compare-and-swap through Unsafe. Several provider helpers register
 * the builder's current text and then return a new empty StringBuilder, so callers reassign their
 * builder from the return value to start the next name. The class holds no state.
 */
package com.yahoo.mobile.client.android.newsabu.livechat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.FlowKt;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.util.Arrays;

import sun.misc.Unsafe;

/**
 * Shared static helpers for string building, ASN.1 handling and provider algorithm registration.
 */
public final class BouncyCastleHelper {

    /**
     * Evaluated left to right in int arithmetic, with the division truncating. For example, (7, 3,
     * 2, 1) gives 21 / 2 + 1 = 11. The product can wrap before dividing, and a divisor of 0 throws
     * ArithmeticException.
     */
    public static int mulDivAdd(int value, int multiplier, int divisor, int addend) {
        return value * multiplier / divisor + addend;
    }

    /**
     * The char is boxed to Character for the function call; an index outside the sequence makes
     * charAt throw.
     */
    public static Object applyToCharAt(CharSequence sequence, int index, Function1 function) {
        return function.invoke(sequence.charAt(index));
    }

    /**
     * Writes the simple name on both sides of middle. For example, String with "With" and ""
     * appends "StringWithString". The builder keeps everything, and its whole content is returned.
     */
    public static String appendClassNames(Class type, StringBuilder builder, String middle, String suffix) {
        builder.append(type.getSimpleName());
        builder.append(middle);
        builder.append(type.getSimpleName());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * ASN1ObjectIdentifier's string form is its dotted identifier.
     */
    public static String concatOid(String prefix, ASN1ObjectIdentifier identifier) {
        return prefix + identifier;
    }

    public static String concatOidWithSuffix(String prefix, ASN1ObjectIdentifier identifier, String suffix) {
        return prefix + identifier + suffix;
    }

    public static String appendSequenceSize(ASN1Sequence sequence, StringBuilder builder) {
        builder.append(sequence.size());
        return builder.toString();
    }

    /**
     * Registers the builder's full text plus first and second under key. The passed builder keeps
     * that text; the caller gets a fresh one.
     */
    public static StringBuilder appendPairAndAddAlgorithm(StringBuilder builder, String first, String second,
            ConfigurableProvider provider, String key) {
        builder.append(first);
        builder.append(second);
        provider.addAlgorithm(key, builder.toString());
        return new StringBuilder();
    }

    public static StringBuilder appendAndAddOidAlgorithm(StringBuilder builder, String text,
            ConfigurableProvider provider, String type, ASN1ObjectIdentifier identifier) {
        builder.append(text);
        provider.addAlgorithm(type, identifier, builder.toString());
        return new StringBuilder();
    }

    /**
     * Registers value under key before starting a new builder that begins with start.
     */
    public static StringBuilder addAlgorithmAndStartBuilder(ConfigurableProvider provider, String key,
            String value, String start) {
        provider.addAlgorithm(key, value);
        return new StringBuilder().append(start);
    }

    public static StringBuilder addTwoAlgorithms(ConfigurableProvider provider, String firstKey,
            String firstValue, String secondKey, String secondValue) {
        provider.addAlgorithm(firstKey, firstValue);
        provider.addAlgorithm(secondKey, secondValue);
        return new StringBuilder();
    }

    public static ArrayList putNewList(LinkedHashMap map, Object key) {
        ArrayList list = new ArrayList<>();
        map.put(key, list);
        return list;
    }

    /**
     * The exception object is only created and returned if FlowKt.noImpl returns normally.
     */
    public static KotlinNothingValueException noImplException() {
        FlowKt.noImpl();
        return new KotlinNothingValueException();
    }

    /**
     * Wraps all of source's elements as one DER sequence appended to target. The returned empty
     * vector is meant for the next group; source itself is not cleared.
     */
    public static ASN1EncodableVector addSequenceAndReset(ASN1EncodableVector source, ASN1EncodableVector target) {
        target.add(new DERSequence(source));
        return new ASN1EncodableVector();
    }

    /**
     * intern hands back a shared instance for equal identifiers, so repeated calls with one string
     * can yield the same object.
     */
    public static ASN1ObjectIdentifier internedOid(String identifier) {
        return new ASN1ObjectIdentifier(identifier).intern();
    }

    /**
     * Squares first, then adds first and second in the field, giving element² + first + second.
     */
    public static ECFieldElement squareAndAdd(ECFieldElement element, ECFieldElement first, ECFieldElement second) {
        return element.square().add(first).add(second);
    }

    public static void addConcatOidAlgorithm(String prefix, String suffix, ConfigurableProvider provider,
            String type, ASN1ObjectIdentifier identifier) {
        provider.addAlgorithm(type, identifier, prefix + suffix);
    }

    public static void appendAndAddAlgorithm(StringBuilder builder, String text, ConfigurableProvider provider,
            String key) {
        builder.append(text);
        provider.addAlgorithm(key, builder.toString());
    }

    /**
     * Swaps a null field to the given value; gives up once another thread has set the field.
     */
    public static boolean compareAndSetFromNull(Unsafe unsafe, Object target, long offset, Object expected,
            Object value) {
        // Retries only while the field still reads null. Once any non-null value is seen, it
        // returns false without writing.
        do {
            if (unsafe.compareAndSwapObject(target, offset, null, value)) {
                return true;
            }
        } while (unsafe.getObject(target, offset) == null);
        return false;
    }

    /**
     * getInstance converts the element at index to an octet string or throws. The bytes are
     * cloned, so changing the result does not touch the sequence.
     */
    public static byte[] octetsAt(ASN1Sequence sequence, int index) {
        return Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets());
    }
}
