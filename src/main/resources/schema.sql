-- The tables of the entities the plugins use: entity X <-> t_X, field k <-> fk, ref k <-> fkid.
CREATE TABLE t_aicc_config (fid BIGINT PRIMARY KEY, fpubliccloudserverurl VARCHAR, fsecretkey VARCHAR,
    fusersecretkey VARCHAR, ftenantid BIGINT, fstatus VARCHAR(1));
CREATE TABLE t_aicc_servicetype (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR, fcreator BIGINT,
    fstatus VARCHAR(1), fenable VARCHAR(1) DEFAULT '1');
CREATE TABLE t_aicc_llm (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR, ftestparams VARCHAR);
CREATE TABLE t_aicc_service (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR, fmasterid BIGINT,
    fcreatetime TIMESTAMP, fsupportstream BOOLEAN DEFAULT FALSE, fgroup BIGINT, frequestsample VARCHAR,
    frequestsample_tag VARCHAR, fresponsesample VARCHAR, fresponsesample_tag VARCHAR, fversion VARCHAR,
    fdesc VARCHAR, fcreator BIGINT, fstatus VARCHAR(1), fenable VARCHAR(1) DEFAULT '1', fmodeltype VARCHAR,
    fllmtypeid BIGINT REFERENCES t_aicc_llm (fid), fmodelowner VARCHAR, fcontexttoken VARCHAR,
    fcustomtoken INT DEFAULT 0, fchunktoken INT DEFAULT 0, fservicetag VARCHAR, fconfigmodel VARCHAR,
    ftablestatus BOOLEAN DEFAULT FALSE);
CREATE TABLE t_aicc_instance (fid BIGINT PRIMARY KEY,
    fserviceid BIGINT REFERENCES t_aicc_service (fid) ON DELETE CASCADE, fstatus VARCHAR(1),
    fenable VARCHAR(1) DEFAULT '1', fnum INT DEFAULT 0, fparalleltype VARCHAR, fmaxparallel INT DEFAULT 0,
    fmodelurl VARCHAR, fauthtype VARCHAR, fauthurl VARCHAR, fclientid VARCHAR, fsecretkey VARCHAR,
    fusersecretkey VARCHAR, fcustomparam VARCHAR, fcustomheader VARCHAR, finstancedesc VARCHAR,
    fmodifydatefield TIMESTAMP);
CREATE TABLE t_aicc_service_template (fid BIGINT PRIMARY KEY, fbillno VARCHAR, fbillstatus VARCHAR(1),
    fmodeltype VARCHAR, fsupplier VARCHAR, fcontext VARCHAR, fcustomcontext INT DEFAULT 0, fabilitytag VARCHAR,
    fmodelname VARCHAR, fmodeldesc VARCHAR, fmodelseqno INT DEFAULT 0, furl VARCHAR, fauthurl VARCHAR,
    fauthtype VARCHAR, fbasellmid BIGINT REFERENCES t_aicc_llm (fid), fmodel VARCHAR, fembmaxlen BIGINT DEFAULT 0,
    fclientid VARCHAR);
CREATE TABLE t_aicc_task (fid BIGINT PRIMARY KEY, fisstream BOOLEAN DEFAULT FALSE, fformatcontent_tag VARCHAR,
    fresult_tag VARCHAR, frequestbody_tag VARCHAR, fstreamtransform BOOLEAN DEFAULT FALSE);
CREATE TABLE t_aicc_agent_service (fid BIGINT PRIMARY KEY, fllm VARCHAR);
CREATE TABLE t_aicc_tenant (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR);
