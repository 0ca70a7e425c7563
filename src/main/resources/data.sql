-- Preset API styles (the body of a connection test) and service templates.
INSERT INTO t_aicc_llm (fid, fnumber, fname, ftestparams) VALUES
(1, 'openai', 'OpenAI兼容', '{"messages":[{"role":"user","content":"你好"}],"stream":false}'),
(2, 'xfws', '星火WebSocket', '{"payload":{"message":{"text":[{"role":"user","content":"你好"}]}}}'),
(3, 'qianfan', '千帆', '{"messages":[{"role":"user","content":"你好"}]}');

INSERT INTO t_aicc_service_template (fid, fbillno, fbillstatus, fmodeltype, fsupplier, fcontext, fcustomcontext,
    fabilitytag, fmodelname, fmodeldesc, fmodelseqno, furl, fauthurl, fauthtype, fbasellmid, fmodel, fembmaxlen) VALUES
(11, 'TPL001', 'C', 'LLM', 'DEEPSEEK', '64k', 0, 'textgen,reasoning', 'DeepSeek-R1', '推理模型，擅长数学与代码', 1,
    'https://api.deepseek.com/chat/completions', NULL, 'APIKEY', 1, 'deepseek-reasoner', 0),
(12, 'TPL002', 'C', 'LLM', 'ALIYUN', '-1', 1000, 'textgen', 'Qwen-Long', '超长上下文的通义千问', 2,
    'https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions', NULL, 'APIKEY', 1, 'qwen-long', 0),
(13, 'TPL003', 'C', 'LLM', 'ALIYUN', '64k', 0, 'textgen,functioncall', 'DeepSeek-V3', '百炼平台部署的DeepSeek-V3', 3,
    'https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions', NULL, 'APIKEY', 1, 'deepseek-v3', 0),
(14, 'TPL004', 'C', 'EMBEDDING', 'ALIYUN', '8k', 0, 'embedding', 'text-embedding-v3', '通用文本向量', 4,
    'https://dashscope.aliyuncs.com/compatible-mode/v1/embeddings', NULL, 'APIKEY', NULL, 'text-embedding-v3', 8192),
(15, 'TPL005', 'C', 'LLM', 'XFYUN', '32k', 0, 'textgen', 'Spark4.0 Ultra', 'WebSocket接口的星火大模型', 5,
    'wss://spark-api.xf-yun.com/v4.0/chat', NULL, 'APIKEY', 2, '4.0Ultra', 0),
(16, 'TPL006', 'A', 'LLM', 'BAIDU', '8k', 0, 'textgen', 'ERNIE-4.0-8K', '暂未发布的模板', 6,
    'https://aip.baidubce.com/rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions_pro',
    'https://aip.baidubce.com/oauth/2.0/token', 'BAIDU', 3, 'ernie-4.0-8k', 0);

-- Sample call records: streamed with formatted content, not streamed, and one with an encoded prompt.
INSERT INTO t_aicc_task (fid, fisstream, fformatcontent_tag, fresult_tag, frequestbody_tag, fstreamtransform) VALUES
(21, TRUE, '**你好**，有什么可以帮你？', 'data: {"content":"你好"}', '{"messages":[{"role":"user","content":"你好"}]}', FALSE),
(22, FALSE, NULL, '{"content":"今天晴"}', '{"messages":[{"role":"user","content":"天气如何"}]}', FALSE),
(23, FALSE, NULL, '{"content":"好的"}', '{enc}eyJtZXNzYWdlcyI6W119', FALSE);
