/*
 * An empty package-private final class whose only member is a no-argument constructor.
 */
package com.solsatra.config;

final class CrmState {
    CrmState() {
    }
}
