package cn.dorralia.mooc.model;

/**
 * description: 成绩管理
 */

public class CheckScoreModule {
}
