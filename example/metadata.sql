-- Строки метаданных для примера MetadataExample (после -init схемы demo)
INSERT INTO demo.Classes (Id, Name) VALUES ('ACC', 'Счета') ON CONFLICT DO NOTHING;
INSERT INTO demo.Methods (Id, Class_Id, Short_Name, Name, Flags) VALUES ('M1', 'ACC', 'OPEN', 'Открыть счет', 'E') ON CONFLICT DO NOTHING;
INSERT INTO demo.Criteria (Id, Class_Id, Short_Name, Name, Flags) VALUES ('C1', 'ACC', 'ACC_ALL', 'Все счета', 'V') ON CONFLICT DO NOTHING;
INSERT INTO demo.Transitions (Id, Class_Id, Short_Name, Name) VALUES ('T1', 'ACC', 'CLOSE', 'Закрытие') ON CONFLICT DO NOTHING;
