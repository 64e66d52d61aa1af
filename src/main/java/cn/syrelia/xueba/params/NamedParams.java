/*
 * Pairs a name with a public, mutable map of values keyed by string.
 */
package cn.syrelia.xueba.params;

import java.util.HashMap;

public class NamedParams {
    public String name;
    public HashMap<String, Object> params = new HashMap<>();
    
    public NamedParams(String name) {
        this.name = name;
    }
}
