/*
 * Declares one method, communicate, which takes a string and a flag and returns Object.
 */
package com.jalrenex.app.utils;

public interface ICommuicator
{
    Object communicate(String strPostFix, boolean bCommunicate);
}
