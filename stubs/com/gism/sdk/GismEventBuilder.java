/*
 * Stand-in for the Gism ad-attribution SDK: keeps and logs what it is given, sends nothing.
 */
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builders for the register and pay events. */
public class GismEventBuilder {

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static class RegisterEventBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            values.put("isRegisterSuccess", success);
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            values.put("registerType", type);
            return this;
        }

        public GismEvent build() {
            return new GismEvent("register", values);
        }
    }

    public static class PayEventBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public PayEventBuilder isPaySuccess(boolean success) {
            values.put("isPaySuccess", success);
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            values.put("payAmount", amount);
            return this;
        }

        public PayEventBuilder contentName(String name) {
            values.put("contentName", name);
            return this;
        }

        public GismEvent build() {
            return new GismEvent("pay", values);
        }
    }
}
