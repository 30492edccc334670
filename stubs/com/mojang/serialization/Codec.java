// Stand-in for DataFixerUpper's Codec (stubs/): DFU is not served here, so these codecs do the real work,
// encoding to and decoding from plain values (String, Number, Map, List) that Gson writes and reads back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    /**
     * A value of the wrong shape throws IllegalArgumentException here, where DFU codecs report the
     * failure in a DataResult.
     */
    A decode(Object plain);

    Codec<String> STRING = of(s -> s, o -> {
        if (!(o instanceof String s)) throw new IllegalArgumentException("Not a string: " + o);
        return s;
    });

    Codec<Long> LONG = of(l -> l, o -> {
        if (!(o instanceof Number n)) throw new IllegalArgumentException("Not a number: " + o);
        return n.longValue();
    });

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }
            @Override public A decode(Object plain) { return decoder.apply(plain); }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return of(map -> {
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(keyCodec.encode(k), elementCodec.encode(v)));
            return out;
        }, o -> {
            if (!(o instanceof Map<?, ?> m)) throw new IllegalArgumentException("Not a map: " + o);
            Map<K, V> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(keyCodec.decode(k), elementCodec.decode(v)));
            return out;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(encode(a));
            return out;
        }, o -> {
            if (!(o instanceof List<?> l)) throw new IllegalArgumentException("Not a list: " + o);
            List<A> out = new ArrayList<>();
            for (Object e : l) out.add(decode(e));
            return out;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), o -> to.apply(decode(o)));
    }
}
