// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel { Debug, Info, Warning, Error }
