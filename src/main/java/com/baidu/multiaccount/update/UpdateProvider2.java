/*
 * Subclass of BaseProvider that adds no members of its own.
 */
package com.baidu.multiaccount.update;

import ma.lib.BaseProvider;

public class UpdateProvider2 extends BaseProvider {

}
