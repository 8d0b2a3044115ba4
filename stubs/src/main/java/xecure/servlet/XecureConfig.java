/*
 * Stand-in for the Xecure server SDK class of the same name (proprietary, served by no registry).
 * It carries no settings: the stand-in Cipher needs none.
 */
package xecure.servlet;

public class XecureConfig {
}
