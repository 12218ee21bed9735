package com.soltalio.utils;

import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Picks items at random in proportion to their weights. Weights are relative: items added with 90
 * and 10 come up 9 times in 10 and 1 time in 10.
 */
public class RandomCollection<E> {
    private final NavigableMap<Double, E> map = new TreeMap<>();
    private final Random random = new Random();
    private double total = 0;

    public RandomCollection<E> add(double weight, E item) {
        if (weight > 0) {
            total += weight;
            map.put(total, item);
        }
        return this;
    }

    public E next() {
        double value = random.nextDouble() * total;
        return map.higherEntry(value).getValue();
    }
}
