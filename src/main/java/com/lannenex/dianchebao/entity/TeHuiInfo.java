/*
 * Adds nothing to ADInfo, so it carries the same fields under its own type.
 */
package com.lannenex.dianchebao.entity;

public class TeHuiInfo extends ADInfo {
}
