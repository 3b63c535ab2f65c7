package cn.dorralia.mooc.activity;

/**
 * 横屏的 JuniorActivity（方向见 AndroidManifest），JumpUtils.entryLandJunior 打开
 */
public class JuniorLdpActivity extends JuniorActivity {
}
