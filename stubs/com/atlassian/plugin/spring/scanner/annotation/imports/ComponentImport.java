// Stand-in for the Spring scanner's component import marker.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}
