package cn.dorralia.mooc.activity;

/**
 * 竖屏的 JuniorActivity（方向见 AndroidManifest），JumpUtils.entryJunior 打开
 */
public class JuniorPortActivity extends JuniorActivity {
}
