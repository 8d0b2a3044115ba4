/*
 * Stand-in for the eGovFramework 3 runtime class of the same name, which no public registry serves.
 * The project's services only extend it; it holds nothing they call.
 */
package egovframework.rte.fdl.cmmn;

public abstract class EgovAbstractServiceImpl {
}
