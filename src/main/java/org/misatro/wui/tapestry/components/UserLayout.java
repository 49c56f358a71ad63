package org.misatro.wui.tapestry.components;

/**
 * Manages Web layout
 */
public class UserLayout extends Layout
{
}
