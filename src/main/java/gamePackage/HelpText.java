/*
 * Static help text, pre-split into short lines so each array entry can be drawn as one row;
 * entries cover key controls and mode unlock rules.
 */
package gamePackage;

/**
 * 帮助信息文件
 * 存放一些字符串用于换行显示
 *
 */
public final class HelpText {

    public static final String[] helpLines = {
            "游戏按键说明",
            "[左键,4]赛车向左移动",
            "[右键,6]赛车向右移动",
            "[上键,2]赛车开启加速",
            "[中键,5]赛车漂移",
            "[右软键]菜单",
            "[左软键]确定",
            "当剧情模式通关后",
            "荣誉殿堂将显示主",
            "角照片",
            "剧情模式下赢得一次",
            "比赛将开启新的地图",
            "完成教学关卡后开启",
            "竞速模式和趣味模式",
    };
}
