CREATE TABLE price_verifier (
    barcode NVARCHAR(50),
    sku NVARCHAR(50),
    description NVARCHAR(255),
    price NVARCHAR(50)
);
