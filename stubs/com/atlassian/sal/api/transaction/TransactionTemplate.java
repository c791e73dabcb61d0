// Stand-in for SAL's transaction template: the plug-in only has it handed in.
package com.atlassian.sal.api.transaction;

/**
 * Has no execute method, unlike SAL's, which runs a TransactionCallback.
 */
public class TransactionTemplate {
}
