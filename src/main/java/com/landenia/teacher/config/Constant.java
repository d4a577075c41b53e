package com.landenia.teacher.config;

/**
 * 存储常量数据
 */
public class Constant {

	
}
