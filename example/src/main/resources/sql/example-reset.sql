-- The example starts from an empty database each time.
DROP ALL OBJECTS;
