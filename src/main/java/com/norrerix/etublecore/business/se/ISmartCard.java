package com.norrerix.etublecore.business.se;

/**
 * SE(Secure Element)安全芯片
 */
public interface ISmartCard extends ISe {

}
