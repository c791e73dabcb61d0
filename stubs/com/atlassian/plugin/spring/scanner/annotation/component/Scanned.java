// Stand-in for the Spring scanner's scanned class marker.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}
