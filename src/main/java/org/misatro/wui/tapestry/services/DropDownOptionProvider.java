/*
 * Declares an interface that defines no methods for callers to invoke.
 */
package org.misatro.wui.tapestry.services;

public interface DropDownOptionProvider
{
}
