/*
 * Writes an info log of an entry's pending attribute modifications, one line per item, from a map
 * of attribute names to DirContext operation codes.
 */
package org.misatro.ldap.postprocessing.exec;

import java.util.Map;

import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.misatro.ldap.objects.IELdapEntry;

public class PostProcessUtils {

    public static void logModifications(IELdapEntry entry, Log logger) {
        // Both arguments are required, even when info logging is off.
        if (null == entry || null == logger) {
            throw new IllegalArgumentException("Arguments can not be null");
        }

        StringBuilder sb = new StringBuilder();

        // The header and the empty note are added only when info is enabled, but the per-item text
        // below is built either way and then discarded.
        if (logger.isInfoEnabled()) {
            sb.append("Modifications items:");
        }

        Map<String, Integer> modifications = entry.getModifications();

        if (null == modifications || modifications.size() <= 0) {
            if (logger.isInfoEnabled()) {
                sb.append(" no modification items.");
            }
        } else {
            for (Map.Entry<String, Integer> item : modifications.entrySet()) {
                sb.append("[").append(item.getKey()).append(":");

                // For example, an entry mapping mail to DirContext.REPLACE_ATTRIBUTE yields
                // [mail:replace] and a newline, while a code other than the three known ones is
                // written as unknow operation.
                switch (item.getValue().intValue()) {
                    case DirContext.ADD_ATTRIBUTE:
                        sb.append("add");
                        break;
                    case DirContext.REMOVE_ATTRIBUTE:
                        sb.append("remove");
                        break;
                    case DirContext.REPLACE_ATTRIBUTE:
                        sb.append("replace");
                        break;
                    default:
                        sb.append("unknow operation");
                        break;
                }

                sb.append("]\n");
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info(sb.toString());
        }
    }
}
