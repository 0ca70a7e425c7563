package kd.ai.aicc.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 语言大模型插件
 *
 */
public class LlmPlugin extends AbstractFormPlugin {
}
