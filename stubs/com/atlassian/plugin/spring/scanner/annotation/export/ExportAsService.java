// Stand-in for the Spring scanner's service export marker.
package com.atlassian.plugin.spring.scanner.annotation.export;

public @interface ExportAsService {
    Class<?>[] value();
}
