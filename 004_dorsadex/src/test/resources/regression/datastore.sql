-- The regression use case's settings and two transactions in submission, in the launcher's H2 datastore
-- (use case BOT 1.0). The two tables are made here as the framework makes them, when they are missing.
CREATE TABLE IF NOT EXISTS [BOT_config] ([name] VARCHAR(255), [value] TEXT, [uuid] VARCHAR(48), PRIMARY KEY ([uuid]));
CREATE TABLE IF NOT EXISTS [BOT_transaction_v_1_0] ([parent_uuid] VARCHAR(48), [status] VARCHAR(255),
    [split_status] VARCHAR(100), [end_time] DATETIME, [uuid] VARCHAR(48), PRIMARY KEY ([uuid]));

INSERT INTO [BOT_config] ([uuid], [name], [value]) VALUES
    (CAST(RANDOM_UUID() AS VARCHAR), 'exchangeEndpoint', 'http://127.0.0.1:18081/EWS/Exchange.asmx'),
    (CAST(RANDOM_UUID() AS VARCHAR), 'odf2.regression.attachment-bucket', 'attachments'),
    (CAST(RANDOM_UUID() AS VARCHAR), 'odf2.regression.output-bucket', 'orders');

INSERT INTO [BOT_transaction_v_1_0] ([uuid], [status]) VALUES
    ('11111111-1111-4111-8111-111111111111', 'SUBMISSION_IN_PROGRESS'),
    ('22222222-2222-4222-8222-222222222222', 'SUBMISSION_IN_PROGRESS');
